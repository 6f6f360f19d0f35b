<c:set var="code" value="401"/><%@ include file="error.jspf" %>
