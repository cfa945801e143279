package util.reflection;

public class ClassUtil {

	/** A new instance of the named class, built by its public no-argument constructor. */
	public static Object createNewInstance(String className) throws Exception {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
