<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.changePassword"/></h1>
<c:set var="uid" value="${empty id ? sessionScope.ariesuser.id : id}"/>
<form action="/user/modify/password" data-ok="M0116" data-next="/">
<p class="msg"></p>
<input type="hidden" name="id" value="<c:out value="${uid}"/>">
<label><fmt:message key="ui.label.password"/> <input type="password" name="password" required autofocus></label>
<label><fmt:message key="ui.label.newPassword"/> <input type="password" name="newPassword" required></label>
<label><fmt:message key="ui.label.confirmPassword"/> <input type="password" name="confirm" required></label>
<button><fmt:message key="ui.label.save"/></button>
</form>
<c:if test="${delay}">
<form action="/user/modify/password/changedate" data-ok="true" data-next="/">
<p class="msg"></p>
<input type="hidden" name="id" value="<c:out value="${uid}"/>">
<button><fmt:message key="ui.label.changeLater"/></button>
</form>
</c:if>
<c:set var="codes" value="M0111,M0116,M0117,M0328"/><%@ include file="/WEB-INF/jsp/include/form.jspf" %>
</ar:body>
<ar:footer/>
