<ar:header/>
<ar:body>
<form method="post" action="/report/document/save">
<input type="hidden" name="key" value="<c:out value="${document.key}"/>">
<input type="hidden" name="directoryKey" value="<c:out value="${document.directoryKey}"/>">
<label><fmt:message key="ui.label.title"/> <input name="title" value="<c:out value="${document.title}"/>"></label>
<textarea name="data" rows="20" cols="100"><c:out value="${document.data}"/></textarea>
<p><button><fmt:message key="ui.label.save"/></button></p>
</form>
</ar:body>
<ar:footer/>
