/*
 * A plain mutable holder with no checks; every field is a string, including the birth date parts
 * and sex, and any field may be null.
 */
package com.meldaro.mobile.zanlife.request;

/**
 * What the register screen fills in for MemberRegisterRequest.
 */
public final class RegisterForm {
	public String mobile;
	public String password;
	public String verifyCode;
	public String applyName;
	public String birthYear;
	public String birthMonth;
	public String birthDay;
	public String sex;
	public String promoCode;
	public String storePromoCode;
}
