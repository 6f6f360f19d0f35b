/*
 * Spring service that reads and writes external push settings for event adapters and SMTP
 * destinations, mostly by passing calls through to EventExternalPushDao. getRuleList builds
 * display rows by merging the domain list from DomainDao, export adapters from ExtensionDao and
 * SMTP entries from SmtpDao with stored rules, and each row's domain and active fields come from
 * createCommonInfo. sendableSMTPModels joins SMTP connection data with rules that are active and
 * have receivers, giving one SMTPModel per SMTP key. The service keeps no state beyond the
 * injected DAOs, so every call reads the DAOs again.
 */
package com.aries.view.service.mng

import com.aries.view.dao.EventExternalPushDao
import com.aries.view.dao.ExtensionDao
import com.aries.view.dao.file.DomainDao
import com.aries.view.dao.file.SmtpDao
import com.aries.view.smtp.def.SMTPProtocolTypeDef
import com.aries.view.smtp.model.SMTPModel
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class EventExternalPushService @Autowired constructor(
    private val extensionDao: ExtensionDao,
    private val smtpDao: SmtpDao,
    private val eventExternalPushDao: EventExternalPushDao,
    private val domainDao: DomainDao,
) {

    /**
     * SMTP+イベントアダプタの表示用の一覧を取得します。
     *
     * @return イベントアダプタおよびSMTPの情報
     */
    fun getRuleList(): List<Map<String, Any>> {
        // Fetched once, so every adapter and SMTP row is matched against the same snapshot of
        // rules.
        val registeredAllRule = eventExternalPushDao.getAllRuleOnEventAdapterAndSMTP()
        val resultList = ArrayList<Map<String, Any>>()

        // ドメイン情報確定
        val dataServers = domainDao.list()
        // The map resolves a rule's domain IDs to names, while the two parallel arrays hold every
        // domain and serve as defaults for keys that have no rule.
        val domainIdAndName = HashMap<Short, String>()
        val domainIds = ShortArray(dataServers.size)
        val domainNames = arrayOfNulls<String>(dataServers.size)
        for (i in dataServers.indices) {
            val dataServer = dataServers[i]!!
            domainIds[i] = dataServer.sid
            domainNames[i] = dataServer.shortName
            domainIdAndName[dataServer.sid] = dataServer.shortName
        }

        // イベントアダプタ（エクスポート）
        val adapters = extensionDao.getAdapters()
        for (adapter in adapters) {
            // Only adapters whose type byte is 2 are listed; the row type written below is 1, the
            // value putRuleOnEventAdapterAndSMTP takes for event adapters.
            if (adapter["type"] as Byte != 2.toByte()) continue
            val key = adapter["id"] as String
            val row = createCommonInfo(
                key,
                registeredAllRule,
                domainIdAndName,
                domainIds,
                domainNames)
            // These fields are added after createCommonInfo fills the domain and active fields;
            // for adapters both key and name are the adapter ID.
            row["key"] = key
            row["name"] = key
            row["type"] = 1.toByte()
            resultList.add(row)
        }

        // SMTP
        val smtpList = smtpDao.list()
        for (smtp in smtpList) {
            // Concatenation turns any key value into text, for example a key of 5 becomes "5", and
            // a null key becomes "null".
            val key = "" + smtp["key"]
            val sender = smtp["sender"] as String
            val row = createCommonInfo(
                key,
                registeredAllRule,
                domainIdAndName,
                domainIds,
                domainNames)
            row["key"] = key
            // SMTP rows display the sender as their name and carry type 2, matching the SMTP type
            // used when rules are stored.
            row["name"] = sender
            row["type"] = 2.toByte()
            resultList.add(row)
        }

        return resultList
    }

    /**
     * 全てのSMTP・イベントアダプタ（エクスポート方式）の送信設定を取得します。
     *
     * @return 送信設定（keyがキーのMap）
     *         キーの種類：
     *           接続先ドメインID
     *           送信者
     *           送信者名
     *           送信先メールアドレス
     *           件名フォーマット
     *           本文フォーマット
     *           本文タイプ
     */
    fun getAllRuleOnEventAdapterAndSMTP(): Map<String, Map<String, Any>?> =
        eventExternalPushDao.getAllRuleOnEventAdapterAndSMTP()

    /**
     * SMTPの送信設定を取得します。
     *
     * @return 送信設定（keyがキーのMap）
     *         キーの種類：
     *           アクティブ化
     *           SMTPID
     *           SMTPキー
     *           SMTPホスト
     *           SMTPポート
     *           SMTPパスワード
     *           SMTP送信者
     *           通信暗号化設定
     *           認証使用フラグ
     *           送信を行う接続先ドメインID配列
     *           送信元メールアドレス
     *           送信先メールアドレス配列
     *           件名フォーマット
     *           本文フォーマット
     *           本文タイプ
     */
    val sendableSMTPModels: Map<String, SMTPModel>
        get() {
            // The map is rebuilt from the DAOs on every access; nothing is cached between reads.
            val smtpModelList = HashMap<String, SMTPModel>()
            val rules = eventExternalPushDao.getRulesOnSMTP()
            val smtpList = smtpDao.list()
            for (smtpInfo in smtpList) {
                val key = smtpInfo["key"].toString()
                val rule = rules[key]
                // An SMTP entry is skipped when it has no rule, when the rule's active value is
                // exactly false, or when its receivers are missing or empty. A rule with no active
                // value at all is not skipped here.
                if (rule == null
                    || rule[EventExternalPushDao.EventAdapterAttribute.IS_ACTIVE.attribute] == false
                    || rule[EventExternalPushDao.EventAdapterAttribute.RECEIVERS.attribute] == null
                    || (rule[EventExternalPushDao.EventAdapterAttribute.RECEIVERS.attribute] as Array<String>).isEmpty()
                ) {
                    continue
                }
                // The display name defaults to the SMTP sender and is replaced by the rule's
                // sender name only when that name is non-null and not "", so an empty sender name
                // keeps the SMTP sender.
                var senderName = smtpInfo["sender"] as String
                if (rule[EventExternalPushDao.EventAdapterAttribute.SENDER_NAME.attribute] != null
                    && rule[EventExternalPushDao.EventAdapterAttribute.SENDER_NAME.attribute] != ""
                ) {
                    senderName = rule[EventExternalPushDao.EventAdapterAttribute.SENDER_NAME.attribute] as String
                }

                // Each field is cast from the SMTP map, so a missing or differently typed value
                // throws here. valueOf throws IllegalArgumentException when the protocol text
                // names no SMTPProtocolTypeDef constant.
                val model = SMTPModel()
                model.host = smtpInfo["host"] as String
                model.port = smtpInfo["port"] as Int
                model.id = smtpInfo["id"] as String
                model.password = smtpInfo["password"] as String
                model.protocol = SMTPProtocolTypeDef.valueOf(smtpInfo["protocol"] as String)
                model.debug = smtpInfo["debug"] as Boolean
                // alias carries the display name chosen above, while sender keeps the raw SMTP
                // sender.
                model.alias = senderName
                model.receiver = rule[EventExternalPushDao.EventAdapterAttribute.RECEIVERS.attribute] as Array<String>
                model.sender = smtpInfo["sender"] as String
                model.useAuth = smtpInfo["useAuth"] as Boolean
                // The result is keyed by the same key string used to look up the rule.
                smtpModelList[key] = model
            }
            return smtpModelList
        }

    /**
     * SMTPもしくはイベントアダプタ（エクスポート方式）の送信設定を設置します。
     *
     * @param key               キー（SMTPキーもしくはイベントアダプタID）
     * @param type              タイプ（1:イベントアダプタ、2:SMTP)
     * @param isActive          アクティブ
     * @param accessibleDomainIds   送信を行う接続先ドメインID
     * @param nullOrSenderName      送信元メールアドレスの名前
     * @param nullOrReceiverArray   送信先メールアドレス一覧
     * @param nullOrSubjectFormat   件名フォーマット
     * @param nullOrContentsFormat  本文フォーマット
     * @param nullOrContentsType    本文タイプ
     */
    fun putRuleOnEventAdapterAndSMTP(
        key: String,
        type: Byte,
        isActive: Boolean,
        accessibleDomainIds: ShortArray,
        nullOrSenderName: String?,
        nullOrReceiverArray: Array<String>?,
        nullOrSubjectFormat: String?,
        nullOrContentsFormat: String?,
        nullOrContentsType: String?
    ) {
        // Arguments go to the DAO unchanged; no check on type or on the arrays happens in this
        // method.
        eventExternalPushDao.putRuleOnEventAdapterAndSMTP(
            key,
            type,
            isActive,
            accessibleDomainIds,
            nullOrSenderName,
            nullOrReceiverArray,
            nullOrSubjectFormat,
            nullOrContentsFormat,
            nullOrContentsType)

    }

    /**
     * SMTPもしくはイベントアダプタ（エクスポート方式）の送信設定を取得します。
     *
     * @param key   キー（イベントアダプタID、SMTPキー）
     * @return 送信設定（key-valueのMap）
     *         キーの種類：
     *           アクティブ化
     *           送信を行う接続先ドメインID
     *           送信元メールアドレス
     *           送信先メールアドレス配列
     *           件名フォーマット
     *           本文フォーマット
     *           本文タイプ
     */
    fun getRuleOnEventAdapterAndSMTP(key: String): Map<String, Any?>? =
        eventExternalPushDao.getRuleOnEventAdapterAndSMTPOrNull(key)

    /**
     * 全体送信設定を設置します。
     *
     * @param all     アクティブ化
     * @param normal  通知（NORMAL）
     * @param warning 注意（WARNING）
     * @param fatal   危険（FATAL）
     */
    fun setGlobalActiveRule(
        all: Boolean,
        normal: Boolean,
        warning: Boolean,
        fatal: Boolean
    ) {
        // Stores the master switch and the three per-level flags together in one call.
        eventExternalPushDao.setGlobalActiveRule(all, normal, warning, fatal)
    }

    /**
     * 全体送信設定を取得します。
     *
     * @return 全体送信設定（key-valueのMap）
     *         キーの種類：
     *           アクティブ化
     *           通知
     *           注意
     *           危険
     */
    fun getGlobalActiveRule(): Map<String, Boolean> = eventExternalPushDao.getGlobalActiveRule()

    /**
     * 一括送信停止時間を設置します。
     *
     * @param stime 開始日時
     * @param etime 終了日時
     */
    fun setIgnoreTimeAtOnce(stime: Long, etime: Long) {
        // The times go to the DAO as given; this method does not check that stime comes before
        // etime.
        eventExternalPushDao.setIgnoreTimeAtOnce(stime, etime)
    }

    /**
     * 一括送信停止時間を取得します。
     *
     * @return 一括送信停止時間（key-valueのMap）（ない場合はnull）
     *           開始日時
     *           終了日時
     */
    fun getIgnoreTimeAtOnce(): Map<String, Long>? = eventExternalPushDao.getIgnoreTimeAtOnce()

    /**
     * 一括送信停止時間を削除します。
     */
    fun removeIgnoreTimeAtOnce() {
        eventExternalPushDao.removeIgnoreTimeAtOnce()
    }

    /**
     * 曜日別送信停止時間を設置します。
     *
     * @param startHour   開始日（時間）
     * @param startMinute 開始日（分）
     * @param endHour     終了日（時間）
     * @param endMinute   終了日（分）
     */
    fun setIgnoreTimeEveryDay(
        startHour: Short,
        startMinute: Short,
        endHour: Short,
        endMinute: Short
    ) {
        // Hours and minutes go to the DAO unchanged, with no range check in this method.
        eventExternalPushDao.setIgnoreTimeEveryDay(startHour, startMinute, endHour, endMinute)
    }

    /**
     * 曜日別送信活動時間を取得します。
     *
     * @return 曜日別送信活動時間（key-valueのMap）（ない場合はnull）
     *           開始日（時間）
     *           開始日（分）
     *           終了日（時間）
     *           終了日（分）
     */
    fun getIgnoreTimeEveryDay(): Map<String, Short>? = eventExternalPushDao.getIgnoreTimeEveryDay()

    /**
     * 曜日別送信停止時間を削除します。
     */
    fun removeIgnoreTimeEveryDay() {
        eventExternalPushDao.removeIgnoreTimeEveryDay()
    }

    /**
     * 登録されている一括送信停止設定が有効期限切れの場合は、削除します。
     *
     */
    fun removeIfIgnoreTimeExpired() {
        // Whether the window has expired is decided inside the DAO; this method only triggers it.
        eventExternalPushDao.removeIfIgnoreTimeExpired()
    }

    /**
     * Builds the shared part of a display row. If the key has a stored rule, the row gets that
     * rule's active flag and domain IDs, with names resolved through domainIdAndName. If not, the
     * row gets every domain and isActive true. The caller adds key, name and type afterwards.
     */
    private fun createCommonInfo(
        key: String,
        registeredAllRule: Map<String, Map<String, Any>?>,
        domainIdAndName: Map<Short, String>,
        domainIds: ShortArray,
        domainNames: Array<String?>): MutableMap<String, Any> {
        val row = HashMap<String, Any>()
        val rule = registeredAllRule[key]
        if (rule != null) {
            // A rule found here must carry both the active value and the domain ID array; a
            // missing value fails the non-null cast.
            val isActive = rule[EventExternalPushDao.EventAdapterAttribute.IS_ACTIVE.attribute] as Boolean
            val accessibleDomainIds = rule[EventExternalPushDao.EventAdapterAttribute.ACCESSIBLE_DOMAIN_IDS.attribute] as ShortArray
            val accessibleDomainNames = arrayOfNulls<String>(accessibleDomainIds.size)
            for (j in accessibleDomainIds.indices) {
                // IDs unknown to the domain list resolve to null, and positions stay aligned with
                // the IDs: IDs [1, 9] with only 1 known give [name of 1, null].
                accessibleDomainNames[j] = domainIdAndName[accessibleDomainIds[j]]
            }
            row["accessibleDomainIds"] = accessibleDomainIds
            row["accessibleDomainNames"] = accessibleDomainNames
            row["isActive"] = isActive
        } else {
            // Every row without a rule receives the same two array instances, so changing one
            // row's array changes all such rows.
            row["accessibleDomainIds"] = domainIds
            row["accessibleDomainNames"] = domainNames
            row["isActive"] = true
        }
        return row
    }
}
