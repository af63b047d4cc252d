<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据转换表</title></head>
<body>
<h3>数据转换表</h3>
<form id="form">
    <p>插入表<br><input name="datasTable" size="60"></p>
    <p>SQL<br><textarea name="datasSql" rows="4" cols="80"></textarea></p>
    <p>插入表字段<br><textarea name="datasCol" rows="6" cols="80"></textarea><br>
        JSON列表：[{"type":"","source":"查询列","target":"插入列"}]，type为"default"时插入value：{"type":"default","source":"","target":"插入列","value":"默认值"}</p>
    <p><button>保存</button> <a href="index">返回</a> <span id="msg"></span></p>
</form>
<script>
    var form = document.getElementById('form');
    var id = new URLSearchParams(location.search).get('id');
    if (id) {
        fetch('get?id=' + encodeURIComponent(id)).then(function (r) { return r.json(); }).then(function (res) {
            ['datasTable', 'datasSql', 'datasCol'].forEach(function (name) { form.elements[name].value = res.data[name]; });
        });
    }
    form.onsubmit = function (e) {
        e.preventDefault();
        var body = new URLSearchParams(new FormData(form));
        if (id) body.append('id', id);
        fetch(id ? 'update' : 'save', {method: 'POST', body: body}).then(function (r) { return r.json(); }).then(function (res) {
            if (res.result) location.href = 'index';
            else document.getElementById('msg').textContent = res.msg;
        });
    };
</script>
</body>
</html>
