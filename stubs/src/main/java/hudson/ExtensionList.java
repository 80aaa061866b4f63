// A stand-in for Jenkins's hudson.ExtensionList: instances of the @Extension classes.
package hudson;

import java.util.ArrayList;
import java.util.List;

import net.java.sezpoz.Index;
import net.java.sezpoz.IndexItem;

public final class ExtensionList<T> extends ArrayList<T> {
    // Each @Extension class is created once, when this class is first used.
    private static final List<Object> EXTENSIONS = new ArrayList<>();

    static {
        for (IndexItem<Extension, Object> item : Index.load(Extension.class, Object.class)) {
            try {
                EXTENSIONS.add(item.instance());
            } catch (InstantiationException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    public static <T> ExtensionList<T> lookup(Class<T> type) {
        ExtensionList<T> list = new ExtensionList<>();
        EXTENSIONS.stream().filter(type::isInstance).map(type::cast).forEach(list::add);
        return list;
    }

    public <U extends T> U get(Class<U> type) {
        return lookup(type).stream().findFirst().orElse(null);
    }
}
