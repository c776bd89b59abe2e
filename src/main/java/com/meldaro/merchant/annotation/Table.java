/*
 * Runtime class annotation read by EntityDbHelper for the table name and for selectAll's ORDER BY.
 * descending appends DESC and has no effect when orderBy is empty.
 */
package com.meldaro.merchant.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table an entity class is stored in and the column its rows are listed by; an empty
 * orderBy leaves them unordered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();

	String orderBy();

	boolean descending();
}
