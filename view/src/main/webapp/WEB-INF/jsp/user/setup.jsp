<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.setup"/></h1>
<p><fmt:message key="ui.label.setupAdmin"/></p>
<form action="/login/user/setup" data-ok="M0478" data-next="/login">
<p class="msg"></p>
<label><fmt:message key="ui.label.id"/> <input name="id" required autofocus></label>
<label><fmt:message key="ui.label.name"/> <input name="name" required></label>
<label><fmt:message key="ui.label.password"/> <input type="password" name="password" required></label>
<label><fmt:message key="ui.label.confirmPassword"/> <input type="password" name="confirm" required></label>
<button><fmt:message key="ui.label.save"/></button>
</form>
<c:set var="codes" value="M0101,M0103,M0118"/><%@ include file="/WEB-INF/jsp/include/form.jspf" %>
</ar:body>
<ar:footer/>
