// Stand-in for Proton's @Parameter annotation: names a command argument.
package cc.fenlador.proton.command.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parameter {

    String name();

    /** Used when the argument is missing; "" means the argument is required. */
    String defaultValue() default "";

    /** Takes the rest of the line. */
    boolean wildcard() default false;
}
