// A stand-in for Jenkins's hudson.Extension: SezPoz indexes the classes it marks.
package hudson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import net.java.sezpoz.Indexable;

@Indexable
@Target(ElementType.TYPE)
public @interface Extension {
}
