/*
 * Runtime field annotation read by EntityDbHelper. primaryKey adds PRIMARY KEY to the column;
 * autoIncrement adds AUTOINCREMENT and makes insertAll skip a zero value.
 */
package com.meldaro.merchant.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field of an entity class that is its table's primary key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
	boolean primaryKey();

	boolean autoIncrement();
}
