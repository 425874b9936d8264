/*
 * Read at runtime by MyDBHelper and BaseDaoImpl; only fields carrying it are stored.
 */
package com.solrolio.frame.db.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列；type 为空时由字段类型决定（INTEGER / REAL / TEXT）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();

	String type() default "";
}
