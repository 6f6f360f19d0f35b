package com.aries.view.template.query.proc;

import com.aries.view.service.GroupedAriesObjectKeyPart1;

/** The column (or group) name of a domain's object in the template data. */
public interface NamingProc {
	String create(GroupedAriesObjectKeyPart1 column);
}
