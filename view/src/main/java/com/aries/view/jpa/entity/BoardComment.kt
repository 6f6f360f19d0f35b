/*
 * Maps a comment tied to one board article through the LOCATION column, which holds that article's
 * ARTICLE_KEY.
 */
package com.aries.view.jpa.entity

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Id
import javax.persistence.Index
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne
import javax.persistence.Table

/**
 * Generated equals and hashCode include location, so they compare the whole article. This does not
 * loop because BoardArticle keeps no comment list. writeTime defaults to 0 rather than null.
 */
@Entity(name = "BOARD_COMMENT_V1")
@Table(indexes = [Index(columnList = "WRITE_ID")])
data class BoardComment (
    @ManyToOne @JoinColumn(name="LOCATION", referencedColumnName = "ARTICLE_KEY") var location: BoardArticle? = null,
    @Id @Column(name = "COMMENT_KEY", length = 20) var key: String? = null,
    @Column(name = "CONTENT", length = 1000) var content: String? = null,
    @Column(name = "WRITE_ID", length = 40) var writeId: String? = null,
    @Column(name = "WRITE_TIME") var writeTime: Long = 0)
