/*
 * Starts the Spring Boot application and adds two beans: a PageHelper interceptor for MyBatis
 * paging, and a customizer that changes the auto-configured JDBC transaction manager.
 */
package net.calnovex;

import com.github.pagehelper.PageInterceptor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.transaction.TransactionManagerCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 启动类
 */
@SpringBootApplication
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * PageHelper分页插件，由MyBatis-Plus注册到SqlSessionFactory
     */
    @Bean
    public PageInterceptor pageInterceptor() {
        return new PageInterceptor();
    }

    /**
     * 只读事务发送SET TRANSACTION READ ONLY，由数据库拒绝其中的写操作
     */
    @Bean
    public TransactionManagerCustomizer<DataSourceTransactionManager> enforceReadOnly() {
        // With enforceReadOnly on, a method marked @Transactional(readOnly = true), such as
        // excuteSql, has any INSERT or DELETE it runs refused by the database itself.
        return transactionManager -> transactionManager.setEnforceReadOnly(true);
    }
}
