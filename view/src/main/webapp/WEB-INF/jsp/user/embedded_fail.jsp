<ar:header/>
<ar:body>
<p class="msg"><fmt:message key="ui.label.tokenFail"/> <c:out value="${status}"/></p>
</ar:body>
<ar:footer/>
