<!DOCTYPE html>
<html lang="<c:out value="${sessionScope.ariesuser.language}"/>">
<head>
<meta charset="UTF-8">
<title><c:out value="${empty _title ? titleOnBrowser : _title}"/></title>
<style>
body{font:14px sans-serif;margin:0}header{background:#334;color:#fff;padding:8px 16px}header a{color:#fff;margin-left:12px}
main{padding:16px}table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px}.msg{color:#c00}label{display:block;margin:6px 0}input{margin-left:6px}
</style>
