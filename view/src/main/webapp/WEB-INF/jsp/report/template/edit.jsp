<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.template"/> <c:out value="${param.key}"/></h1>
</ar:body>
<ar:footer/>
