<ar:header/>
<ar:body>
<p class="msg"><c:if test="${not empty msg}"><fmt:message key="${msg}"/></c:if></p>
<p><a href="/logout"><fmt:message key="ui.label.login"/></a></p>
</ar:body>
<ar:footer/>
