package com.hp.wcm.wcmservice.security;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * A custom {@link WebSecurityConfigurerAdapter} that disables authentication.
 * Used for disable authentication on all apis.
 */
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

	/**
	 * Every request is permitted without authentication and CSRF checks are turned off for all
	 * endpoints.
	 */
	@Override
	protected void configure(final HttpSecurity http) throws Exception {
		// @formatter:off
		http.authorizeRequests().anyRequest().permitAll().and().csrf().disable();
		// @formatter:on
	}

}
