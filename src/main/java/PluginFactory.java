public final class PluginFactory {

    /**
     * Returns true only if an accessor of this type can be built and opening a probe path
     * succeeds; every failure gives false.
     */
    public static boolean isAvailable(int access) { // Check whether the given file system type can be used
        try {
            FileHandle accessor = createAccessor(access);
            if (accessor == null) {
                return false;
            }
            boolean r = accessor.open("a/");
            accessor.close();
            return r;
        } catch (Exception e) {
            System.out.println("isVaild error: " + e.getMessage());
            return false;
        }
    }

    public static FileHandle createAccessor(int access) { // Return file system accessor by given type
        try {
            switch (access) {
                case 0:
                    // Type 0 loads the Motorola accessor by name.
                    return (FileHandle) Class.forName("FileStorage").newInstance();
                case 1:
                    // Fails with an exception when the JSR-75 FileConnection API is absent, so
                    // type 1 yields null instead of a broken accessor.
                    Class.forName("javax.microedition.io.file.FileConnection");
                    return (FileHandle) Class.forName("JsrFileSystem").newInstance();
                default:
                    // Unknown types and any load or instantiation failure give null; callers must
                    // check it.
                    return null;
            }
        } catch (Exception e) {
            System.out.println("Can't instance clone class");
            return null;
        }
    }
}
