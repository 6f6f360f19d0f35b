<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.template"/></h1>
<%@ include file="../nav.jspf" %>
</ar:body>
<ar:footer/>
