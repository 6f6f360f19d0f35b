<ar:header/>
<ar:body>
<h1><fmt:message key="ui.label.home"/></h1>
</ar:body>
<ar:footer/>
