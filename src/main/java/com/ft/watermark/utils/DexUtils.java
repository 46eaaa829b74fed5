/*
 * Appends an extra dex or jar file to the app's own class loader at runtime through reflection.
 * addDex reads the loader's pathList object and asks it, via makeDexElements, to build element
 * entries for the file. expandFieldArray then swaps in a longer dexElements array holding the old
 * entries followed by the new ones. findField and findMethod walk the class hierarchy, so members
 * declared in superclasses of the runtime type are found and made accessible.
 */
package com.ft.watermark.utils;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DexUtils {

    public static void addDex(String fileName) {
        try {
            // The loader of this class is the one patched, so later lookups through it can see the
            // added file.
            ClassLoader classLoader = DexUtils.class.getClassLoader();
            Object pathList = findField(classLoader, "pathList").get(classLoader);//反射DexPathList
            ArrayList<IOException> suppressedExceptions = new ArrayList<>();
            // A raw list is used because the reflected method is handed a plain list of File
            // objects.
            ArrayList files = new ArrayList<>();  // Dex文件集合
            files.add(new File(fileName));  // 添加Dex文件
            Object[] dexElements = makeDexElements(pathList, files, suppressedExceptions);  // 调用系统方法生成Dex文件数组Element元素
            expandFieldArray(pathList, "dexElements", dexElements);  // 将修改好的Element元素数组赋值给DexPathList中的dexElements成员变量

            // 处理错误情况，如果有异常，将该异常赋予给ClassLoader中的dexElementsSuppressedExceptions变量
            if (suppressedExceptions.size() > 0) {
                for (IOException e : suppressedExceptions) {
                    Log.e("MyTest", "Exception in makeDexElement", e);
                }
                Field suppressedExceptionsField = findField(classLoader, "dexElementsSuppressedExceptions");
                IOException[] suppressedExceptionsArray = (IOException[]) suppressedExceptionsField.get(classLoader);
                IOException[] dexElementsSuppressedExceptions;
                if (suppressedExceptionsArray == null) {
                    dexElementsSuppressedExceptions = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                } else {
                    // New exceptions fill the front and existing ones follow: with 1 new and 2
                    // existing, the array has length 3, with the new one at index 0 and the old
                    // ones at 1 and 2.
                    dexElementsSuppressedExceptions = new IOException[suppressedExceptionsArray.length + suppressedExceptions.size()];
                    suppressedExceptions.toArray(dexElementsSuppressedExceptions);
                    System.arraycopy(suppressedExceptionsArray, 0, dexElementsSuppressedExceptions, suppressedExceptions.size(), suppressedExceptionsArray.length);
                }
                suppressedExceptionsField.set(classLoader, dexElementsSuppressedExceptions);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 将一个Object对象中的指定字段（数组）的属性改变
     */

    public static void expandFieldArray(Object instance, String fieldName, Object[] extraElements)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field jlrField = findField(instance, fieldName); // 获取需要修改的字段dexElements
        Object[] original = (Object[]) jlrField.get(instance); // 获取需要名称为dexElements的成员变量
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),  // 创建一个数组类型为original.getClass().getComponentType()，即Element类型，长度为 original.length + extraElements.length的数组combined
                original.length + extraElements.length);

        System.arraycopy(original, 0, combined, 0, original.length); // 将原有original数组中的元素拷贝至combined
        // With 3 original entries and 1 extra, the extra lands at index 3 of a length-4 array; the
        // field is replaced rather than changed in place.
        System.arraycopy(extraElements, 0, combined, original.length,  // 将需要添加的extraElements数组中的元素拷贝至combined
                extraElements.length);
        jlrField.set(instance, combined); // 将jlrField设置为combined数组
    }

    /**
     * Appends only extraElements[0] to the list field and ignores the rest, so extraElements needs
     * at least one entry. The field is then set to a fixed-size list backed by the new array, so a
     * later add or remove on it would throw UnsupportedOperationException.
     */
    public static void expandFieldList(Object instance, String fieldName, Object[] extraElements)
            throws NoSuchFieldException, IllegalAccessException {
        Field jlrField = findField(instance, fieldName);
        List originallist = (List) jlrField.get(instance);
        Object[] original = originallist.toArray();
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
                original.length + 1);

        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extraElements, 0, combined, original.length,
                1);
        jlrField.set(instance, Arrays.asList(combined));
    }

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Starts from the runtime class and climbs through its superclasses; the first class
        // declaring the name wins, so a subclass field hides a same-named one higher up.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }
        }

        // Reached only when no class up to Object declares the field.
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {

        // parameterTypes must match the declared signature exactly, because getDeclaredMethod does
        // no widening; for example, the older makeDexElements is looked up with ArrayList, not
        // List.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // ignore and search next
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }

    public static Object[] makeDexElements(Object dexPathList, ArrayList<File> files,
                                            ArrayList<IOException> suppressedExceptions) throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        Method makeDexElement;
        // On API 23 and up the method is looked up as makePathElements(List, File, List), on older
        // releases as makeDexElements(ArrayList, File, ArrayList); both are invoked with the same
        // arguments.
        if (Build.VERSION.SDK_INT >= 23) {
            makeDexElement = findMethod(dexPathList, "makePathElements",
                    List.class,
                    File.class,
                    List.class
            );
        } else {
            makeDexElement = findMethod(dexPathList, "makeDexElements",
                    ArrayList.class,
                    File.class,
                    ArrayList.class
            );
        }
        // null is passed for the File parameter, and suppressedExceptions is passed through so the
        // callee can fill the list that addDex inspects afterwards.
        return (Object[]) makeDexElement.invoke(dexPathList, files, null, suppressedExceptions); // 调用dexPathList中生成Element元素的系统方法
    }

}
