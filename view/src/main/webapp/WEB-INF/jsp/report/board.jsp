<ar:header/>
<ar:body>
<h1><fmt:message key="ui.title.board"/></h1>
<%@ include file="nav.jspf" %>
<p><c:out value="${key}"/></p>
</ar:body>
<ar:footer/>
