/*
 * Lists a package's classes by scanning either the jar holding the package path or every directory
 * the context class loader maps it to, loading each class found by name; a filter then narrows the
 * set to concrete subtypes. It also calls a factory's static getImage method through a class
 * looked up by name at run time, so that class is resolved only when the call is made.
 */
package com.gprinter.zb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reflection helpers: finding classes in a package and invoking
 * ZebraImageFactory.getImage through the context class loader.
 */
class ReflectionUtil {
    public ReflectionUtil() {}

    /**
     * Recurses into subdirectories, extending the package name with each directory name, and loads
     * each ".class" file after cutting those six characters; a missing directory yields an empty
     * list.
     */
    private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
        ArrayList classes = new ArrayList();
        if(directory.exists()) {
            File[] files = directory.listFiles();
            int i = 0;

            for(int count = files.length; i < count; ++i) {
                File file = files[i];
                StringBuilder builder;
                if(file.isDirectory()) {
                    builder = new StringBuilder(packageName).append(".");
                    builder.append(file.getName());
                    classes.addAll(findClasses(file, builder.toString()));
                } else if(file.getName().endsWith(".class")) {
                    builder = new StringBuilder();
                    builder.append(packageName);
                    builder.append(".");
                    builder.append(file.getName().substring(0, file.getName().length() - 6));
                    classes.add(Class.forName(builder.toString()));
                }
            }
        }

        return classes;
    }

    private static Class<?>[] getClasses(String packageName) throws IOException, ClassNotFoundException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        String path = packageName.replace('.', '/');
        URL resource = classLoader.getResource(path);
        ArrayList classes = new ArrayList();
        String entryName;
        String jarPath;
        // A jar URL's file part is the jar's file URL, then "!", then the entry path, so cutting
        // the leading "file:" and everything from "!" leaves the jar path.
        if(resource.getProtocol().equals("jar")) {
            jarPath = URLDecoder.decode(resource.getFile(), "UTF-8");
            jarPath = jarPath.substring(5, jarPath.indexOf("!"));
            try (JarFile jarFile = new JarFile(jarPath)) {
                Enumeration entries = jarFile.entries();

                while(true) {
                    while(entries.hasMoreElements()) {
                        entryName = ((JarEntry)entries.nextElement()).getName();
                        // The length test drops names only a few characters past the path, such as
                        // the directory entry; startsWith also matches deeper paths, so subpackage
                        // classes are included.
                        if(entryName.startsWith(path) && entryName.length() > path.length() + 5 && entryName.endsWith(".class")) {
                            entryName = entryName.replace('/', '.');
                            classes.add(Class.forName(entryName.substring(0, entryName.length() - 6)));
                        }
                    }

                    break;
                }
            }
        } else {
            // Every resource with this path is treated as a directory, so a package split across
            // several class-path directories is collected from each.
            Enumeration resources = classLoader.getResources(path);
            ArrayList directories = new ArrayList();

            while(resources.hasMoreElements()) {
                resource = (URL)resources.nextElement();
                directories.add(new File(URLDecoder.decode(resource.getFile(), "UTF-8")));
            }

            Iterator directoryIterator = directories.iterator();

            while(directoryIterator.hasNext()) {
                File directory = (File)directoryIterator.next();
                classes.addAll(findClasses(directory, packageName));
            }
        }

        return (Class[])classes.toArray(new Class[classes.size()]);
    }

    public static Set<Class<?>> getClassesInPackage(String packageName) throws IOException, ClassNotFoundException {
        return new HashSet(Arrays.asList(getClasses(packageName)));
    }

    public static Set<Class<?>> getClassesInPackageExtending(String packageName, Class<?> superType) throws IOException, ClassNotFoundException {
        Set classes = getClassesInPackage(packageName);
        Iterator iterator = classes.iterator();

        while(iterator.hasNext()) {
            Class candidate = (Class)iterator.next();
            // Interfaces carry the abstract modifier too, so they are removed along with abstract
            // classes and anything not assignable to superType; superType itself stays if
            // concrete.
            if(Modifier.isAbstract(candidate.getModifiers()) || !superType.isAssignableFrom(candidate)) {
                iterator.remove();
            }
        }

        return classes;
    }

    public static ZebraImageI invokeZebraImageFactory_getImage(String path) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        try {
            // Invoked with a null receiver as a static method; any failure, including one thrown
            // inside getImage, becomes an IOException carrying the underlying cause's message.
            return (ZebraImageI)classLoader.loadClass("com.zebra.sdk.graphics.ZebraImageFactory").getMethod("getImage", String.class).invoke(null, path);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IOException(cause.getLocalizedMessage());
        }
    }

    public static ZebraImageI invokeZebraImageFactory_getImage(InputStream stream) throws IOException {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        try {
            return (ZebraImageI)classLoader.loadClass("com.zebra.sdk.graphics.ZebraImageFactory").getMethod("getImage", new Class[]{InputStream.class}).invoke(null, new Object[]{stream});
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IOException(cause.getLocalizedMessage());
        }
    }
}
