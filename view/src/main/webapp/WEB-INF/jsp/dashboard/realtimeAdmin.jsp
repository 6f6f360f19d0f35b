<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.dashboard"/></h1>
<p><fmt:message key="ui.label.domain"/>: ${domainCount}</p>
<table>
<tr><th>ID</th><th><fmt:message key="ui.label.name"/></th><th><fmt:message key="ui.label.address"/></th></tr>
<c:forEach items="${domain}" var="d"><tr><td>${d.sid}</td><td><c:out value="${d.longName}"/></td><td><c:out value="${d.ip}"/>:${d.port}</td></tr></c:forEach>
</table>
</ar:body>
<ar:footer/>
