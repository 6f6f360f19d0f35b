<ar:header/>
<ar:body>
<pre><c:out value="${query}"/></pre>
<p><c:out value="${params}"/> <c:out value="${bindParams}"/></p>
</ar:body>
<ar:footer/>
