<c:set var="code" value="404"/><%@ include file="error.jspf" %>
