/*
 * Stand-in for the host toolkit's CheckerInfo: describes a structure checker; the factory
 * finds a checker by its action string token.
 */
package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {
    String name();

    String localMenuName();

    String description();

    String noErrorMessage();

    String oneErrorMessage();

    String moreErrorMessage();

    CheckerSeverity severity();

    String actionStringToken();
}
