/*
 * Builds the persistence stack on one Hikari pool. A configured remote URL is used as is;
 * otherwise the pool gets an embedded H2 database, either served by a local H2 TCP server or
 * opened as a file under db_path. The same DataSource backs a JPA entity manager factory that
 * scans com.aries.view.jpa.entity, a JPA transaction manager that drives @Transactional methods,
 * and a JdbcTemplate for plain SQL.
 */
package com.aries.config

import com.aries.view.Logger
import com.aries.view.config.ConfigValue
import com.aries.view.util.ServerPathUtil
import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import java.io.File
import java.util.Properties
import javax.persistence.EntityManagerFactory
import javax.sql.DataSource
import org.h2.tools.Server
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.data.jpa.repository.config.EnableJpaRepositories
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.orm.jpa.JpaTransactionManager
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter
import org.springframework.transaction.PlatformTransactionManager
import org.springframework.transaction.annotation.EnableTransactionManagement

@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(basePackages = arrayOf("com.aries.view.jpa.repository"))
open class DBConfig {

    @Bean
    open fun dataSource(): DataSource {
        val hikariConfig = HikariConfig()
        hikariConfig.driverClassName = ConfigValue.db_driver_class
        hikariConfig.username = ConfigValue.db_username
        hikariConfig.password = ConfigValue.db_password
        hikariConfig.poolName = "HikariPool"
        hikariConfig.isRegisterMbeans = true

        // When a remote URL is set, the H2 settings (db_local_port and db_path) are not used.
        if(ConfigValue.db_remote_url != null) {
            hikariConfig.jdbcUrl = ConfigValue.db_remote_url
        } else {
            val h2JdbcUrl = "jdbc:h2:"
            // A port of -1 selects file mode; any other value starts a TCP server on that port.
            if(ConfigValue.db_local_port != -1) {
                //tcp server of h2 를 사용할 경우
                val h2Server = startLocalH2Server(ConfigValue.db_local_port)

                if(h2Server.isRunning(true)) {
                    hikariConfig.jdbcUrl = h2JdbcUrl + h2Server.url + "/h2"
                }
            } else {
                //jdbc file을 사용할 경우
                val options =
                        if(ServerPathUtil.checkDevEnv()) {
                            ";AUTO_SERVER=TRUE"
                        } else {
                            ""
                        }

                // Example: a db_path of /data/db on Unix gives jdbc:h2:file:/data/db/h2, the same
                // database the TCP mode serves.
                hikariConfig.jdbcUrl = h2JdbcUrl + "file:" + ConfigValue.db_path + File.separator + "h2" + options
            }
        }

        Logger.info("The Database URL is: '${hikariConfig.jdbcUrl}'")

        return HikariDataSource(hikariConfig)
    }

    @Bean
    open fun entityManagerFactory(): LocalContainerEntityManagerFactoryBean {
        val em = LocalContainerEntityManagerFactoryBean()
        // Spring proxies @Configuration methods, so this call returns the singleton pool instead
        // of a second one. That proxying needs the class and method to be open.
        em.dataSource = dataSource()
        em.setPackagesToScan("com.aries.view.jpa.entity")
        em.jpaVendorAdapter = HibernateJpaVendorAdapter()
        em.setJpaProperties(additionalProperties())
        return em
    }

    @Bean
    open fun transactionManager(emf: EntityManagerFactory): PlatformTransactionManager {
        val transactionManager = JpaTransactionManager()
        transactionManager.entityManagerFactory = emf
        return transactionManager
    }

    @Bean
    open fun jdbcTemplate(dataSource: DataSource): JdbcTemplate {
        return JdbcTemplate(dataSource)
    }

    private fun additionalProperties(): Properties {
        val properties = Properties()
        // With "update", Hibernate adds missing tables and columns at startup without dropping
        // existing data.
        properties.setProperty("hibernate.hbm2ddl.auto", "update")
        properties.setProperty("hibernate.dialect", ConfigValue.db_hibernate_dialect)
        return properties
    }

    private fun startLocalH2Server(port: Int): Server {
        // Setting baseDir to db_path keeps the TCP mode and the file mode on the same directory.
        return Server.createTcpServer(
                "-tcp",
                "-tcpPort", port.toString(),
                "-baseDir", ConfigValue.db_path
        ).start()
    }
}
