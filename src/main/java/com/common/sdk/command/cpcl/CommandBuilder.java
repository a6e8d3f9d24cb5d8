/*
 * Static helpers that chain String and int pieces onto a StringBuilder in argument order, adding
 * no separators of their own, so callers must supply every space and line terminator. startWith
 * seeds a new builder with its first piece, and appendAndFinish turns a builder into its final
 * String.
 */
package com.common.sdk.command.cpcl;

public abstract class CommandBuilder {

	/**
	 * Returns the same builder it was given, so calls can be nested to add eight or more pieces in
	 * one expression.
	 */
	public static StringBuilder appendAll(StringBuilder stringBuilder,String s1,String s2,String s3,String s4) {
		stringBuilder.append(s1);
		stringBuilder.append(s2);
		stringBuilder.append(s3);
		stringBuilder.append(s4);
		return stringBuilder ;
	}

	/**
	 * The ints are written as decimal text, so -5 becomes "-5".
	 */
	public static StringBuilder appendAll(StringBuilder stringBuilder, int i1, String s1, int i2, String s2) {
		return stringBuilder.append(i1).append(s1).append(i2).append(s2);
	}

	public static StringBuilder startWith(String s1, String s2, String s3, String s4, String s5) {
		return appendAll(new StringBuilder(s1), s2, s3, s4, s5);
	}

	public static StringBuilder startWith(String s1, int i1, String s2, int i2, String s3) {
		return appendAll(new StringBuilder(s1), i1, s2, i2, s3);
	}

	public static String appendAndFinish(StringBuilder stringBuilder, String s1, String s2) {
		return stringBuilder.append(s1).append(s2).toString();
	}
}
