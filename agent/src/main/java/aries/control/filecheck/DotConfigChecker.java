/*
 * When the agent config supports it, reports once per cycle that the agent's dot-config file
 * cannot be read or written, but only while a data-server session exists.
 */
package aries.control.filecheck;

import aries.base.AgentSendPriority;
import aries.base.RawDataSender;
import aries.base.util.AgentProperty;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.control.VersionTable;
import aries.control.marshal.Marshallers;
import aries.control.session.DataServerSessionManager;

import java.io.File;

public class DotConfigChecker implements ControlCallback {
  private final String configPath;//지원하는 버전인지 체크하기 위함
  
  public DotConfigChecker(String configPath) {
    this.configPath = configPath;
  }
  
  @Override
  public boolean isEnabled() {
    // Enabled only when the version recorded for configPath is at least 3.
    return VersionTable.isVersionAtLeast(configPath, (short)3);
  }

  @Override
  public void apply(RecordValueWriter out) {
    if(!hasSession()) return;
    // A message of type 26 with byte 0x01 is sent each cycle while the file stays unreadable or
    // unwritable.
    if(isConfigFileAccessible()) return;
    
    //report that the config file cannot be read or written
    RawDataSender.enqueSending(AgentSendPriority.LOSABLE_HIGH, 26
                             ,Marshallers.marshallByte((byte)0x01));
  }
  
  boolean hasSession() {
    // A session counts as present while the session manager's current-session holder is non-null.
    return DataServerSessionManager.currentSession.get() != null;
  }
  
  private boolean isConfigFileAccessible() {
    File dotConfigFile = AgentProperty.getDotConfigFileOrNull();
    // A missing dot-config file counts as accessible, so nothing is reported for it.
    if(null != dotConfigFile) return dotConfigFile.canRead() && dotConfigFile.canWrite();
    return true;
  }

  @Override
  public int getPriority() {
    return 30;
  }
}
