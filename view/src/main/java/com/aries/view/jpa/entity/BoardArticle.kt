/*
 * Maps a board article with a title, group, author id, description, and write and update times
 * held as Long values.
 */
package com.aries.view.jpa.entity

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.Id
import javax.persistence.Index
import javax.persistence.Table

/**
 * Indexes WRITE_TIME alone and TITLE with WRITE_ID together. Only the key, group, author id and
 * description have set lengths.
 */
@Entity(name = "BOARD_ARTICLE_V1")
@Table(indexes = [Index(columnList = "WRITE_TIME"), Index(columnList = "TITLE,WRITE_ID")])
data class BoardArticle (
    @Id @Column(name = "ARTICLE_KEY", length = 20) var key: String? = null,
    @Column(name = "TITLE") var title: String? = null,
    @Column(name = "GROUP_ID", length = 40) var groupId: String? = null,
    @Column(name = "WRITE_ID", length = 40) var writeId: String? = null,
    @Column(name = "WRITE_TIME") var writeTime: Long? = null,
    @Column(name = "UPDATE_TIME") var updateTime: Long? = null,
    @Column(name = "DESCRIPTION", length = 4000) var description: String? = null)
