/*
 * Copies each readable property of source whose value is non-null onto the same-named property of
 * dest through Commons BeanUtils, which converts values to the target type; null values leave dest
 * unchanged.
 */
package com.privanix.aska.service.utils;

import java.beans.PropertyDescriptor;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象属性copy
 */
public class PropertyCopyUtils {
    private static final Logger log = LoggerFactory.getLogger(PropertyCopyUtils.class);

    public static void copyPropertiesNotNull(Object source, Object dest) {
        try {
            PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(source);
            for (PropertyDescriptor descriptor : propertyDescriptors) {
                Object propertyValue = PropertyUtils.getProperty(source, descriptor.getName());
                if (propertyValue != null) {
                    BeanUtils.setProperty(dest, descriptor.getName(), propertyValue);
                }
            }
        } catch (Exception e) {
          // A failure is printed and swallowed, so properties copied before it stay set and the
          // caller gets no error.
          e.printStackTrace();
        }
    }
}
