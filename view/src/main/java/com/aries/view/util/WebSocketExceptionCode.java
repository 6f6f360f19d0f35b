package com.aries.view.util;

import aries.annotaion.ClientDef;

/**
 * Each code must stay unique; the values run from 100 to 103.
 */
@ClientDef
public class WebSocketExceptionCode {

	// 데이터 서버 전송 에러
	public static final short dataServerCallFail = 100;

	// 데이터 서버가 죽었음
	public static final short dataServerDown = 101;

	// 런타임에러
	public static final short runtime = 102;
	
	// json 
	public static final short json = 103;
	
	
}
