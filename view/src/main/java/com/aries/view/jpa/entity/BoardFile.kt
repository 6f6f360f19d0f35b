/*
 * Maps rows of BOARD_FILE_V1 as a JPA entity describing an attached file: its key, name,
 * extension, size and content type, plus a many-to-one link to the BoardArticle that owns it.
 */
package com.aries.view.jpa.entity

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne

/**
 * FILE_KEY is the primary key; LOCATION stores the owning article's ARTICLE_KEY, so many files can
 * share one article.
 */
@Entity(name = "BOARD_FILE_V1")
data class BoardFile(

    @ManyToOne
    @JoinColumn(name = "LOCATION", referencedColumnName = "ARTICLE_KEY")
    var location: BoardArticle? = null,

    var name: String? = null,

    @Id
    @Column(name = "FILE_KEY", length = 20)
    var key: String? = null,

    @Column(name = "EXTENSION", length = 10)
    var extension: String? = null,

    @Column(name = "FILE_SIZE")
    var size: Int = 0,

    @Column(name = "CONTENT_TYPE", length = 40)
    var contentType: String? = null
)
