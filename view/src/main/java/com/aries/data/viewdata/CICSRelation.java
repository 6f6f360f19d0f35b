package com.aries.data.viewdata;

import java.io.Serializable;

/** CPU times of the CICS transaction a Java transaction ran in. */
public interface CICSRelation extends Serializable {
	long generalCpuTime();

	long javaCpuTime();
}
