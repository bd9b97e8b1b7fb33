// Stand-in for ActiveAndroid (Sebbia's fork), which no package registry serves: only the members this project calls.
package com.activeandroid.sebbia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a column of its model's table. A field whose type is a Model is stored as the
 * referenced row id (a foreign key).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /** SQLite conflict clauses. */
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    /** SQLite foreign key actions. */
    enum ForeignKeyAction {
        SET_NULL, SET_DEFAULT, CASCADE, RESTRICT, NO_ACTION;

        public String toSql() {
            return name().replace('_', ' ');
        }
    }

    /**
     * This stub requires a name; ActiveAndroid lets it be left out and then names the column after
     * the field.
     */
    String name();

    boolean index() default false;

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    /** Names of the table-level UNIQUE groups this column belongs to. */
    String[] uniqueGroups() default {};

    /** Conflict action of each group in {@link #uniqueGroups()}, by position. */
    ConflictAction[] onUniqueConflicts() default {};
}
