package com.common.sdk.command.cpcl;

public abstract class CommandBuilder {

	public static StringBuilder appendAll(StringBuilder stringBuilder,String s1,String s2,String s3,String s4) {
		stringBuilder.append(s1);
		stringBuilder.append(s2);
		stringBuilder.append(s3);
		stringBuilder.append(s4);
		return stringBuilder ;
	}
}
