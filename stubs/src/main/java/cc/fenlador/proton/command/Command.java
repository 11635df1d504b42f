// Stand-in for Proton's @Command annotation: marks a static method as a command.
package cc.fenlador.proton.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {

    /** The names it answers to, case-insensitive; a name with spaces is a sub-command ("ignore list"). */
    String[] names();

    /** The permission the sender needs; "" lets anyone run it. */
    String permission();

    String description() default "";

    /** Runs on the async pool instead of the main thread. */
    boolean async() default false;

    boolean hidden() default false;
}
