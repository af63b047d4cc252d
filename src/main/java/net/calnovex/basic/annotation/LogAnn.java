package net.calnovex.basic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.calnovex.basic.constant.e.BusinessTypeEnum;

/**
 * 操作日志注解，仅标记操作
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogAnn {

    /**
     * 标题
     */
    String title() default "";

    /**
     * 业务类型
     */
    BusinessTypeEnum businessType() default BusinessTypeEnum.OTHER;
}
