/*
 * Starts a Spring Boot application whose context also holds one MySQLAdapter, initialized while
 * the bean is built.
 */
package com.solvetia.server.version1.serverversion1.miragegenerate;

import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class MirageGenerateApplication {

    @Bean
    MySQLAdapter mySQLAdapter(){
        MySQLAdapter mySQLAdapter = new MySQLAdapter();
        // init() runs before the bean is returned, so components that inject the adapter get it
        // already initialized.
        mySQLAdapter.init();
        return mySQLAdapter;
    }

    public static void main(String[] args) {
        SpringApplication.run(MirageGenerateApplication.class, args);
    }

}
