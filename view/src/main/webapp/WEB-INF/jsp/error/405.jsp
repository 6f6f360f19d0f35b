<c:set var="code" value="405"/><%@ include file="error.jspf" %>
