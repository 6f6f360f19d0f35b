<ar:header/>
<ar:body>
<h1><c:out value="${menuName}"/></h1>
</ar:body>
<ar:footer/>
