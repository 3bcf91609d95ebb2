/*
 * Starts the Spring Boot application and registers one shared MySQLAdapter bean that the
 * controllers get by injection.
 */
package com.solvetia.server.version1.serverversion1.miragesearch;

import com.solvetia.server.version1.serverversion1.storage.MySQLAdapter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class MirageSearchApplication {

	@Bean
	MySQLAdapter mySQLAdapter() {
			final MySQLAdapter mySQLAdapter = new MySQLAdapter();
			// init is called before the bean is returned, so anything injected with this adapter
			// receives it only after init has run.
			mySQLAdapter.init();
			return mySQLAdapter;
	}
	
	public static void main(String[] args) {
		SpringApplication.run(MirageSearchApplication.class, args);
	}

}
