// Stand-in for Proton's @Flag annotation: a Boolean command parameter set by "-<value>".
package cc.fenlador.proton.command.flag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Flag {

    /** The flag's letter or word, typed as "-" + value. */
    String value();

    String description() default "";

    /** The value when the flag is not typed. */
    boolean defaultValue() default false;
}
