/*
 * Records each file open as a profile entry on the current active object, after first reporting
 * the open to a platform-wide counter. The entry carries the file name, a type code for input or
 * output streams, and start and CPU offsets relative to the active object's start. Opens whose
 * extension is in a configured ignore set are dropped, and a short thread stack can be appended
 * when a flag is set. Closing a file records nothing.
 */
package aries.runtime.tracer.impl;

import aries.base.PlatformObjectCounter;
import aries.base.ThreadStack;
import aries.base.config.ConfigCache;
import aries.base.profile.IProfileFile;
import aries.lang.profile.PiFile;
import aries.runtime.tracer.ActiveObject;
import aries.runtime.tracer.ActiveObjectMeter;
import aries.runtime.tracer.ProfileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The profile of file access.
 */
public class ProfileFileImpl implements IProfileFile {
    private ActiveObjectMeter activeObjectMeter = ActiveObjectMeter.getInstance();

    public void openFile(Object fis, Object name) {
        ActiveObject activeObject = this.activeObjectMeter.getOrNull();
        // The counter is fed even when there is no active object, with "Unknown" as the service
        // name; only the profile entry below needs an active object.
        PlatformObjectCounter.openFile(fis, name,
                activeObject == null ? "Unknown" : activeObject.serviceName);
        if (activeObject == null) {
            return;
        }
        PiFile instance = new PiFile(name == null ? "Unknown" : name.toString());
        instance.count = instance.count + 1;
        // xtype is left as it is for other stream types; 1 marks an input stream and 2 an output
        // stream.
        if (fis instanceof FileInputStream) {
            instance.xtype = 1;
        } else if (fis instanceof FileOutputStream) {
            instance.xtype = 2;
        }
        instance.stime = ProfileUtil.calculateStartTime(activeObject.startTime);
        instance.scpu = ProfileUtil.calculateProfileMethodCpuTime(activeObject.startCpu);
        // The extension keeps its leading dot, so "/tmp/a.log" is looked up as ".log".
        if (ConfigCache.getStringSet("ignore_profile_for_file_extension").contains(getExtension(instance))) {
            return;
        }
        ProfileUtil.addProfile(activeObject, instance);
        if (ConfigCache.getBoolean("_use_profile_stack_for_file")) {
            // The stack string is added as its own entry after the file entry, through the
            // single-argument addProfile.
            ProfileUtil.addProfile(ThreadStack.getStackTraceToString(activeObject.thread, 5));
        }
    }

    public void closeFile(Object fis) {
    }

    private String getExtension(PiFile file) {
        try {
            // With no dot, lastIndexOf gives -1 and substring(-1) throws, so the whole name is
            // returned; "README" yields "README".
            return file.name.substring(file.name.lastIndexOf("."));
        } catch (Exception e) {
            return file.name;
        }
    }
}
