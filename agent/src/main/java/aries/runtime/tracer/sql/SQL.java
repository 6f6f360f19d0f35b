package aries.runtime.tracer.sql;

import aries.base.config.ConfigCache;
import aries.base.log.Logger;
import aries.lang.profile.BoundParameter;
import aries.lang.profile.InlineParameter;
import aries.util.StringUtils;

import java.util.List;

/**
 * 수행 SQL 의 Parsed SQL 과 파라메터 부분의 정보를 함께 포함하고 있다.
 */
public final class SQL {
	public int hash;
	public int parsedSqlHash;
	public String parsedSql;
	
	private String parameter;
	private String originalParameter;
	private List<Integer> inlineParameterIndex;
	private List<Integer> boundParameterIndex;
	
	SQL linkNext;
	SQL hashNext;

	public SQL(){}
	public SQL(int hash, String parsedSql){
		this.hash = hash;
		this.parsedSql = parsedSql;
	}
	public SQL(int hash, String parsedSql, int parsedSqlHash, String parameter, List<Integer> inlineParameterIndex, List<Integer> boundParameterIndex){
		this.hash = hash;
		this.parsedSql = parsedSql;
		this.parsedSqlHash = parsedSqlHash;
		this.parameter = parameter;
		this.inlineParameterIndex = inlineParameterIndex;
		this.boundParameterIndex = boundParameterIndex;
	}
	public SQL(int hash, String parsedSql, int parsedSqlHash, String parameter, String originalParameter, List<Integer> inlineParameterIndex, List<Integer> boundParameterIndex){
		this.hash = hash;
		this.parsedSql = parsedSql;
		this.parsedSqlHash = parsedSqlHash;
		this.parameter = parameter;
		this.originalParameter = originalParameter;
		this.inlineParameterIndex = inlineParameterIndex;
		this.boundParameterIndex = boundParameterIndex;
	}

	/**
	 * parsed sql 의 inline 파라메터 값을 반환한다.
	 */
	public String getParameter(){
		return parameter;
	}
	
	List<Integer> getInlineParameterIndex(){
		return inlineParameterIndex;
	}
	List<Integer> getBoundParameterIndex(){
		return boundParameterIndex;
	}

	/**
	 * inline 파라메터 값과 그 위치 정보를 반환한다.
	 * @return 개수가 맞지 않으면 빈 배열
	 */
	public InlineParameter[] getInlineParameter(){
		if(parameter == null || parameter.length() == 0 || inlineParameterIndex == null || inlineParameterIndex.isEmpty()){ return new InlineParameter[0]; }
		
		String[] parameters = StringUtils.stringToArray(parameter, ",");
		if(parameters.length != inlineParameterIndex.size()){
			Logger.trace("B018", "inlineParameterIndex.size = " + inlineParameterIndex.size() + ", parameter = " + parameter + ", original = " + originalParameter);
			Logger.trace("B018", "Parsed SQL = " + parsedSql);
			return new InlineParameter[0];
		}

		InlineParameter[] inlineParameters = new InlineParameter[parameters.length];
		for(int i = 0, max = inlineParameters.length; i < max; i++){
			// escaped commas inside a value are restored
			inlineParameters[i] = new InlineParameter(parameters[i].replace("_j5_c_", ","), inlineParameterIndex.get(i).intValue());
		}
		return inlineParameters;
	}

	/**
	 * Prepared Statement 의 bound 파라메터 값을 구간 정보로 보정한다.
	 * @param parameters 보정할 bound parameter
	 */
	public void adjustBoundParameter(BoundParameter[] parameters){
		if(boundParameterIndex == null || boundParameterIndex.isEmpty()){ return; }
		if(parameters == null || parameters.length == 0){ return; }
		
		// parameter keys are 1-based
		int size = boundParameterIndex.size();
		for(int i = 0, max = parameters.length; i < max; i++){
			BoundParameter old = parameters[i];
			int indexOf = Integer.parseInt(old.key);
			if(size >= indexOf){
				int start = boundParameterIndex.get(indexOf - 1).intValue();
				int end = start + 1;
				parameters[i] = new BoundParameter(old.key, old.value, old.type, start, end);
			}else if(size != indexOf){
				Logger.info("B018", "Actual parameters and the number of collected parameters do not match.(" + indexOf + "/" + size + ")", ConfigCache.getInt("logging_output_period"));
			}
		}
	}
}
