<body class="<c:out value="${mainClass}"/>">
<header><b><c:out value="${titleOnBrowser}"/></b> <c:out value="${menuName}"/>
<c:if test="${sessionScope.ariesuser.realLogIn}">
<nav><a href="/dashboard"><fmt:message key="ui.label.dashboard"/></a><a href="/realtime"><fmt:message key="ui.label.realtime"/></a><a href="/analysis"><fmt:message key="ui.label.analysis"/></a><a href="/statistics"><fmt:message key="ui.label.statistics"/></a><a href="/report"><fmt:message key="ui.label.report"/></a>
| <c:out value="${sessionScope.ariesuser.name}"/><a href="/login/change"><fmt:message key="ui.label.changePassword"/></a><a href="/logout"><fmt:message key="ui.label.logout"/></a></nav>
</c:if>
</header>
<main>
