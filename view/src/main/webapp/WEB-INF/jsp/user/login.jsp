<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.login"/></h1>
<c:if test="${not empty msg}"><p class="msg"><fmt:message key="${msg}"/></p></c:if>
<c:if test="${not empty messageCode}"><p class="msg"><fmt:message key="${messageCode}"/></p></c:if>
<form method="post" action="/login/page">
<input type="hidden" name="redirect" value="<c:out value="${param.redirect}"/>">
<label><fmt:message key="ui.label.id"/> <input name="id" required autofocus></label>
<label><fmt:message key="ui.label.password"/> <input type="password" name="password" required></label>
<c:if test="${useAutoLogin}"><label><input type="checkbox" name="autoLogin" value="true"> <fmt:message key="ui.label.autoLogin"/></label></c:if>
<button><fmt:message key="ui.label.login"/></button>
</form>
<c:if test="${useSignUp}">
<h2><fmt:message key="ui.label.signUp"/></h2>
<form action="/login/user/save" data-ok="M0107" data-next="/login">
<p class="msg"></p>
<label><fmt:message key="ui.label.id"/> <input name="id" required></label>
<label><fmt:message key="ui.label.name"/> <input name="name" required></label>
<label><fmt:message key="ui.label.password"/> <input type="password" name="password" required></label>
<label><fmt:message key="ui.label.confirmPassword"/> <input type="password" name="confirm" required></label>
<label><fmt:message key="ui.label.email"/> <input type="email" name="email"></label>
<button><fmt:message key="ui.label.signUp"/></button>
</form>
<c:set var="codes" value="M0101,M0103,M0118,M0329"/><%@ include file="/WEB-INF/jsp/include/form.jspf" %>
</c:if>
</ar:body>
<ar:footer/>
