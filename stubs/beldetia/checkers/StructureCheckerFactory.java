/*
 * Stand-in for the host toolkit's StructureCheckerFactory: the checker classes listed by a
 * configuration (XML elements with a "class" attribute), found by action string token.
 */
package beldetia.checkers;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StructureCheckerFactory {
    private final List<Class<?>> classes;

    public StructureCheckerFactory(ClassLoader loader, InputStream config) {
        classes = readClasses(loader, config);
    }

    /** @return the classes named by the configuration's elements with a "class" attribute */
    public static List<Class<?>> readClasses(ClassLoader loader, InputStream config) {
        if (config == null) {
            throw new IllegalArgumentException("No configuration");
        }
        ClassLoader cl = loader != null ? loader : StructureCheckerFactory.class.getClassLoader();
        List<Class<?>> list = new ArrayList<>();
        try (InputStream in = config) {
            NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                String name = ((Element) elements.item(i)).getAttribute("class");
                if (!name.isEmpty()) {
                    list.add(Class.forName(name, true, cl));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Incorrect configuration: " + e.getMessage(), e);
        }
        return list;
    }

    /** @return a new checker whose action string token is the given one */
    public StructureChecker getChecker(String token) {
        for (Class<?> c : classes) {
            CheckerInfo info = c.getAnnotation(CheckerInfo.class);
            if (info != null && info.actionStringToken().equals(token)) {
                try {
                    return (StructureChecker) c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create checker " + c.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("Unknown checker: " + token);
    }
}
