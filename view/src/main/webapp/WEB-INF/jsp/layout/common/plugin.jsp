<ar:header title="${title}">
<c:forEach items="${outputCss}" var="f"><link rel="stylesheet" href="${f}"></c:forEach>
<c:if test="${not empty styleContents}"><style>${styleContents}</style></c:if>
</ar:header>
<ar:body>
<h1><c:out value="${title}"/></h1>
<p><c:out value="${description}"/></p>
${contents}
<c:forEach items="${outputJs}" var="f"><script src="${f}"></script></c:forEach>
</ar:body>
<ar:footer/>
