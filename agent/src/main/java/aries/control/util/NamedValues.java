package aries.control.util;

public class NamedValues
{
	private final String name;
	private String[] values;

	public NamedValues(String dataType, Object value)
	{
		this.name = dataType;
		if (value != null) setValues(new Object[] { value });
	}

	public NamedValues(String dataType, Object[] values){
		this.name = dataType;
		if(values != null) setValues(values);
	}

	public String[] getValues(){
		return this.values;
	}

	public void setValues(Object[] values){
		this.values = toStrings(values);
	}

	private String valueToString(Object value){
		if(value == null) return null;

		if((value instanceof String)) return (String)value;

		if((value instanceof int[])){
			StringBuilder s = new StringBuilder();
			int[] is = (int[])value;
			int i = 0; for(int j = is.length; i < j; i++){
				s.append(is[i]);
				if(i < j - 1) s.append(", ");
			}
			return s.toString();
		}

		return value.toString();
	}

	private String[] toStrings(Object[] values){
		if(values == null) return null;

		String[] strings = new String[values.length];
		for(int i = 0; i < values.length; i++)
		{
			strings[i] = valueToString(values[i]);
		}
		return strings;
	}

	public String toString(){
		StringBuilder r = new StringBuilder();
		r.append(this.name).append(" = ");

		if(this.values == null) return r.toString();

		for(int i = 0; i < this.values.length - 1; i++)
		{
			r.append(this.values[i]).append(",");
		}
		if(this.values.length > 0) r.append(this.values[this.values.length - 1]);
		return r.toString();
	}
}
