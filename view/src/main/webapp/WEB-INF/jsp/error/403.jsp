<c:set var="code" value="403"/><%@ include file="error.jspf" %>
