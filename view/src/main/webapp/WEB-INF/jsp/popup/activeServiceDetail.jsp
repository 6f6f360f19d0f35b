<ar:header/>
<ar:body>
<p><c:out value="${profileStatus}"/></p>
<table>
<c:forTokens items="serviceName,threadName,callTime,elapsed,ipaddr,httpMethod,httpQuery,login,sqlText,sqlTime,txcallType,txcallTime" delims="," var="k">
<tr><th>${k}</th><td><c:out value="${data[k]}"/></td></tr></c:forTokens>
</table>
<pre><c:out value="${activeProfile.text}"/></pre>
</ar:body>
<ar:footer/>
