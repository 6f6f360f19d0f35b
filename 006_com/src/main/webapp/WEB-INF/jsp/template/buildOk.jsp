<c:out value="${key}"/>
