<ar:header/>
<ar:body>
<p class="msg"><fmt:message key="ui.label.waitApproval"/></p>
<p><a href="/logout"><fmt:message key="ui.label.login"/></a></p>
</ar:body>
<ar:footer/>
