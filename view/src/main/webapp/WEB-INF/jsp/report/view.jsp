<ar:header title="${document.title}"/>
<ar:body>
<h1><c:out value="${document.title}"/></h1>
${document.data}
</ar:body>
<ar:footer/>
